window.user = {username: "sara", cellphone: "09120000000", firstname: "Sara", lastname: "Ahmadi", hash: "u-42", token: "t-1"};
